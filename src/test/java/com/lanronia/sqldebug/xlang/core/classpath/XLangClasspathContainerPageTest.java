/*
 * Checks behaviour without a licence: the initializer refuses container updates, and the page
 * prints a notice, keeps no project, finishes with true and still stores its selection. Proxies
 * that fail on any call show that these paths never call the project or the entry.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.sqldebug.xlang.HostFixtures;

import java.lang.reflect.Proxy;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.jupiter.api.Test;

class XLangClasspathContainerPageTest {

	/**
	 * Any method called on the returned proxy fails the test with the method's name.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T unanswered(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			throw new AssertionError(method.getName() + " was not expected");
		});
	}

	@Test
	void withoutLicenceTheContainerCannotBeEdited() {
		assertFalse(new XLangClasspathContainerInitializer().canUpdateClasspathContainer(XLangClasspathContainerInitializer.XLANG, unanswered(IJavaProject.class)));
	}

	@Test
	void withoutLicenceThePageGivesTheNoticeKeepsNoProjectAndFinishesUnchanged() throws Exception {
		// A one-element array lets the lambda hand back the page it constructs.
		XLangClasspathContainerPage[] page = new XLangClasspathContainerPage[1];
		assertEquals("The SQL debugger is not licensed.", HostFixtures.stderrOf(() -> page[0] = new XLangClasspathContainerPage()).trim());

		page[0].initialize(unanswered(IJavaProject.class), new IClasspathEntry[0]);
		// Read by reflection through HostFixtures.field, which also searches superclasses.
		assertNull(HostFixtures.field(page[0], "fJavaProject").get(page[0]));
		assertTrue(page[0].finish());
		IClasspathEntry entry = unanswered(IClasspathEntry.class);
		// Setting and reading the selection hands back the same entry without calling any of its
		// methods.
		page[0].setSelection(entry);
		assertSame(entry, page[0].getSelection());
	}
}
