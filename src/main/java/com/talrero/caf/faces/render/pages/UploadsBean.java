/*
 * Receives an uploaded file and exposes a FileValidator set up with the txt extension and a
 * maximum size of 64. setFile keeps the value and, for a servlet Part, records its name, size and
 * content for getReceived.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.validator.FileValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

/**
 * Page bean of render/upload.xhtml: the uploaded file, checked by a FileValidator that accepts
 * .txt files of at most 64 bytes.
 */
public class UploadsBean {
	private Object file;
	private String received = "";
	private final FileValidator validator = new FileValidator();

	public UploadsBean() {
		validator.setAcceptFileExtensions("txt");
		validator.setMaxFileSize(Long.valueOf(64));
	}

	public Object getFile() { return file; }

	public void setFile(Object file) throws IOException {
		this.file = file;
		if (file instanceof Part) {
			Part part = (Part) file;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = part.getInputStream()) {
				// The whole content is read into memory before it is decoded.
				in.transferTo(bytes);
			}
			// The result is recorded as name:size:content, for example "a.txt:5:hello". A value
			// that is not a Part leaves the previous text in place.
			received = part.getSubmittedFileName() + ":" + part.getSize() + ":" + bytes.toString("UTF-8");
		}
	}

	public FileValidator getValidator() { return validator; }

	public String getReceived() { return received; }
}
