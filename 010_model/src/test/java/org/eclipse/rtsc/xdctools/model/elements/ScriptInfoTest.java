/*
 * Works over the Model loaded by TestConfig, turning model objects into script assignments and
 * reading their script info from a ConfigScriptFile for app.cfg of the executable app. Custom
 * properties set on ModelObjectFactory change that info after the script info manager is
 * refreshed. The test removes them in finally so that later tests don't see them.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfo;
import org.eclipse.rtsc.xdctools.model.parser.ScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.UserInput;
import org.junit.jupiter.api.Test;

/** Script text and script info of model objects, over the test configuration. */
class ScriptInfoTest {

	static String assignment(ConfigScriptFile csf, Model model, String id) {
		ModelObject mo = model.get(id);
		// Joins the property path from ScriptPacket with the value text that UserInput parses,
		// e.g. pkg.Mod.count gives "count = 5".
		return ScriptPacket.getPropName(mo) + " = " + new UserInput(csf).parse(mo).getText();
	}

	@Test
	void valuesAndPropertyPathsAsScriptText() {
		TestConfig c = new TestConfig();
		c.load();
		ConfigScriptFile csf = new ConfigScriptFile(c.model, "app.cfg", "app");
		assertEquals("count = 5", assignment(csf, c.model, "pkg.Mod.count"));
		// An enum value is written through its module, xdc.module("pkg.Mod").
		assertEquals("color = xdc.module(\"pkg.Mod\").RED", assignment(csf, c.model, "pkg.Mod.color"));
		assertEquals("arr[2] = 30", assignment(csf, c.model, "pkg.Mod.arr[2]"));
		assertEquals("points[\"b\"].y = 4", assignment(csf, c.model, "pkg.Mod.points[\"b\"].y"));
		// A config without a value is written as undefined.
		assertEquals("flag = undefined", assignment(csf, c.model, "pkg.Mod.flag"));
	}

	@Test
	void scriptInfoFromSpecAndCustomProperties() {
		TestConfig c = new TestConfig();
		c.load();
		ConfigScriptFile csf = new ConfigScriptFile(c.model, "app.cfg", "app");
		ModelObject count = c.model.get("pkg.Mod.count");
		assertTrue(csf.getScriptInfoManager().getScriptInfo(count).isPersistent());
		assertFalse(csf.getScriptInfoManager().getScriptInfo(c.model.get("pkg.Mod.start")).isPersistent());

		// The mapped value pkg.Impl.rate is read back below as id pkg.Impl and property rate.
		ModelObjectFactory.getCustomProperties().setProperty("pkg.Mod.count.mapped", "pkg.Impl.rate");
		ModelObjectFactory.getCustomProperties().setProperty("pkg.Mod.count.persistent", "false");
		try {
			// The new custom properties are read at refresh, so the checks below depend on this
			// call.
			csf.getScriptInfoManager().refresh();
			IScriptInfo info = csf.getScriptInfoManager().getScriptInfo(count);
			assertFalse(info.isPersistent());
			assertTrue(info.isMapped());
			assertEquals("pkg.Impl", info.getMappedId());
			assertEquals("rate", info.getMappedProperty());
		} finally {
			ModelObjectFactory.getCustomProperties().remove("pkg.Mod.count.mapped");
			ModelObjectFactory.getCustomProperties().remove("pkg.Mod.count.persistent");
		}
	}
}
