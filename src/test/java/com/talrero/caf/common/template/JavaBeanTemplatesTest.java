/*
 * Generates the Java source of a bean with the code templates, compiles it with the platform
 * compiler and exercises the compiled class through reflection. Each property feeds the field,
 * getter and setter templates, and the field-name template gets a map of each field name to its
 * upper-case form. The joined pieces go into a JavaTypeJetInfo, which the ISDoc template turns
 * into a whole source file. That file is written under folders matching its package, so a class
 * loader rooted at the temporary folder can load the class.
 */
package com.talrero.caf.common.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.shared.template.ISDocTemplate;
import com.zallador.caf.shared.codegen.IPropertyJavaBeanJetInfo;
import com.zallador.caf.shared.codegen.JavaTypeJetInfo;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The code templates generate the source of a bean that compiles and works.
 */
public class JavaBeanTemplatesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Answers each question the templates ask of a property from the given values; primitive is
	 * true only for the int property here.
	 */
	private static IPropertyJavaBeanJetInfo property(String name, String type, String impl, boolean primitive) {
		return new IPropertyJavaBeanJetInfo() {
			public String getFieldName() { return name; }
			public String getPropertyClassName() { return type; }
			public String getPropertyImplClassName() { return impl; }
			public boolean isPrimitive() { return primitive; }
		};
	}

	@Test
	public void generatesACompilableBean() throws Exception {
		StringBuilder fields = new StringBuilder();
		StringBuilder accessors = new StringBuilder();
		Map<String, String> fieldNames = new LinkedHashMap<String, String>();
		for (IPropertyJavaBeanJetInfo p : new IPropertyJavaBeanJetInfo[] {
				property("age", "int", "int", true),
				property("tags", "java.util.List", "java.util.ArrayList", false) }) {
			fields.append(JavaBeanFieldTemplate.create("\n").generate(p));
			accessors.append(JavaBeanGetterTemplate.create("\n").generate(p));
			accessors.append(JavaBeanSetterTemplate.create("\n").generate(p));
			fieldNames.put(p.getFieldName(), p.getFieldName().toUpperCase());
		}
		fields.append(FieldNamesFieldTemplate.create("\n").generate(fieldNames));
		JavaTypeJetInfo info = new JavaTypeJetInfo();
		info.setPckgMark("demo");
		info.setJavaTypeName("Person");
		info.setJavaTypeSuperClass("java.lang.Object");
		info.setFieldDeclarations(fields.toString());
		info.setGettersAndSetters(accessors.toString());
		info.setAttribute("ISDocType", "demo:Person");
		String source = ISDocTemplate.create("\n").generate(info);
		assertTrue(source, source.startsWith("package caf.war.demo.is.document;"));
		// JavaTypeTemplate alone yields only the class header and an empty body, with the doubled
		// spaces it emits around extends.
		assertEquals("public class Person  extends  java.lang.Object {\n}", JavaTypeTemplate.create("\n").generate(info));

		// The folders repeat the package caf.war.demo.is.document because javac, given no output
		// folder, writes Person.class beside the source, where the loader expects it by package
		// path.
		File dir = tmp.newFolder("caf", "war", "demo", "is", "document");
		File file = new File(dir, "Person.java");
		Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
		// The compiler's run returns 0 on success; the source is the failure message, so a compile
		// error shows the generated code.
		assertEquals(source, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, file.getPath()));
		try (URLClassLoader loader = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL() })) {
			Class<?> type = loader.loadClass("caf.war.demo.is.document.Person");
			Object bean = type.getConstructor().newInstance();
			assertTrue(bean instanceof Serializable);
			type.getMethod("setAge", int.class).invoke(bean, 42);
			assertEquals(42, type.getMethod("getAge").invoke(bean));
			// an object property is created on first get
			assertTrue(((List<?>) type.getMethod("getTags").invoke(bean)).isEmpty());
			assertEquals("demo:Person", type.getField("DOCUMENT_TYPE").get(null));
			// FIELD_NAMES holds one row per field in the map's insertion order, with the
			// upper-case name second, so row 1, column 1 is TAGS for the tags property.
			assertEquals("TAGS", ((String[][]) type.getField("FIELD_NAMES").get(null))[1][1]);
		}
	}
}
