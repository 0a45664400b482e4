package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.saml.IArtifactFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** A SAML artifact factory for the tests: a fixed artifact, and assertions naming the user. */
public class TestArtifactFactory implements IArtifactFactory {
	private final String user;
	private final String artifact;

	public TestArtifactFactory(String user, String artifact) {
		this.user = user;
		this.artifact = artifact;
	}

	public String getArtifact() {
		return artifact;
	}

	public String getAssertion() {
		return getAssertion(user, SAML_VERSION_1_1);
	}

	public String getAssertion(int samlVersion) {
		return getAssertion(user, samlVersion);
	}

	public String getAssertion(String user) {
		return getAssertion(user, SAML_VERSION_1_1);
	}

	public String getAssertion(String user, int samlVersion) {
		return getAssertion(user, samlVersion, false);
	}

	public String getAssertion(String user, int samlVersion, boolean isUsernameOnly) {
		// Any version other than SAML_VERSION_2_0 is labelled 1.1, and isUsernameOnly is ignored;
		// for example getAssertion("alice", SAML_VERSION_2_0) gives "ASSERTION-2.0-for-alice".
		return "ASSERTION-" + (samlVersion == SAML_VERSION_2_0 ? "2.0" : "1.1") + "-for-" + user;
	}

	/**
	 * The address and policy arguments, and the attributes in the next overload, are ignored, and
	 * the version falls back to 1.1.
	 */
	public String getAssertion(String user, String[] samlAutheAddrs, Map<String, String> samlIdPolicyProps) {
		return getAssertion(user);
	}

	public String getAssertion(String user, String[] samlAutheAddrs, Map<String, String> samlIdPolicyProps, Map<String, String> userAttributes) {
		return getAssertion(user);
	}

	public String validateAssertion(String assertion) {
		// An empty string means the assertion is accepted, and any other text is the failure
		// reason. Only the suffix is compared, so an assertion for the stored user passes
		// whichever version it names.
		return assertion.endsWith("-for-" + user) ? "" : "unknown assertion";
	}

	public Map<String, String> validateSAMLResponse(HttpServletRequest req, String relayState) {
		throw new UnsupportedOperationException();
	}

	public String getAssociatedUser() {
		return user;
	}
}
