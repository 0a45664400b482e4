/*
 * Fills an eForm XML template from a bean's properties and reads edited XML back into a new bean
 * of the given class, with the template loaded from a file URL. The second test serializes a
 * counting object into the map entry for the form's data field and rebuilds the form from that
 * map. It checks that the blob was never deserialized. The Note counter is static and shared
 * across the class.
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.data.eform.EFormContentProvider;
import com.talrero.caf.faces.data.eform.EFormFileTemplateProvider;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** A bean to an eForm and back, with the template read from a URL. */
public class EFormContentProviderTest {
	/** A form bean whose data is the order of the task tests. */
	public static class OrderForm {
		/**
		 * Starts with a fresh order, so getData() is never null before the setters are called.
		 */
		private Tasks.Order data = new Tasks.Order();

		public Tasks.Order getData() {
			return data;
		}

		public void setData(Tasks.Order data) {
			this.data = data;
		}
	}

	@Test
	public void beanToFormAndBack() throws Exception {
		// The template's namespaced root has empty customer and amount elements, which the
		// conversion fills from the bean's data. The file is removed when the JVM exits.
		File template = File.createTempFile("order", ".xml");
		template.deleteOnExit();
		Files.write(template.toPath(), "<EForm1:data xmlns:EForm1=\"urn:order\"><customer/><amount/></EForm1:data>"
				.getBytes(StandardCharsets.UTF_8));
		EFormContentProvider eform = new EFormContentProvider();
		eform.setTemplateProvider(new EFormFileTemplateProvider(template.toURI().toURL()));
		OrderForm form = new OrderForm();
		form.getData().setCustomer("Initech");
		form.getData().setAmount(42);
		eform.setBeanData(form);
		// Conversion needs the bean data and the template provider set first. It then writes the
		// filled XML as bytes.
		eform.convertBeanToBinary();
		String xml = new String(eform.getBinaryData(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<customer>Initech</customer><amount>42</amount>"));

		eform.setBinaryData(xml.replace("Initech", "Hooli").getBytes(StandardCharsets.UTF_8));
		// Reading back needs the bean class, because a new bean is created from the edited XML.
		eform.setBeanClass(OrderForm.class);
		eform.convertBinaryToBean();
		OrderForm back = (OrderForm) eform.getBeanData();
		assertEquals("Hooli", back.getData().getCustomer());
		assertEquals(42, back.getData().getAmount());
	}

	/** Counts the times it is read. */
	public static class Note implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Counts deserializations. readObject adds one after the default read.
		 */
		static int reads;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			reads++;
		}
	}

	@Test
	public void aBlobForAFieldReadsOnlyWhatTheFieldHolds() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The map's data entry holds the serialized Note rather than an order.
		map.put("data", ObjectUtil.save(new Note()));
		OrderForm form = (OrderForm) ObjectUtil.cloneObjectFromMap(map, OrderForm.class, null, true);
		// A count of zero shows the Note was never deserialized into the form's data field.
		assertEquals(0, Note.reads);
		assertEquals(null, form.getData().getCustomer());
	}
}
