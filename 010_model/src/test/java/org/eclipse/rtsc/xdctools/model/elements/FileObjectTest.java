/*
 * Builds a FileObject over the test repository as its own root and checks its children, names and
 * image keys. Folders holding packages are listed and others are not. A package lists the units of
 * its spec. A package, a folder that only holds packages and the repository root each have a
 * different image key.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileObjectTest {

	private static List<String> names(List<ModelObject> children) {
		List<String> names = new ArrayList<String>();
		for (ModelObject mo : children) {
			names.add(mo.getName());
		}
		// Sorting by natural order makes the checks independent of the order in which folders are
		// listed.
		names.sort(null);
		return names;
	}

	@Test
	void folderListsItsPackageFolders() throws Exception {
		TestConfig c = new TestConfig();
		File repo = TestConfig.repo();
		// The repository is passed as both the file and the root, which makes this object the
		// root.
		FileObject root = new FileObject(c.model.getModelObjectFactory(), repo, repo, null, ModelObject.LEVEL_ALL);
		assertTrue(root.isRoot());
		assertEquals("image.repository_closed", root.getImageKey());
		assertEquals(repo.getCanonicalPath(), root.getName());
		// docs holds no package; ns holds the package ns.sub
		assertEquals(List.of("ns", "pkg"), names(root.getChildren()));

		FileObject pkg = (FileObject) ModelObject.find(root.getChildren(), "pkg");
		assertEquals("image.package_notbuilt", pkg.getImageKey());
		assertEquals("pkg", pkg.getPackage().getName());
		// the units of the package, from its spec
		assertEquals(List.of("IFace", "Impl", "Mod"), names(pkg.getChildren()));

		FileObject ns = (FileObject) ModelObject.find(root.getChildren(), "ns");
		assertEquals("image.package.folder", ns.getImageKey());
		FileObject sub = (FileObject) ns.getChildren().get(0);
		assertEquals("image.package", sub.getImageKey());
		assertEquals(List.of("Other"), names(sub.getChildren()));
	}
}
