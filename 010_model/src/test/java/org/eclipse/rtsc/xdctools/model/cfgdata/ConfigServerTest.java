/*
 * Starts the xdc.tools.xgconf.configprovider server directly and talks to it through its socket
 * with Command objects. run first sends command 4 with Boolean.FALSE, and the reply carries a
 * status and a ConfigModel or an error text. load turns that configuration model into a Model
 * tree. The tests then check values, a statement sent as command 6 with its change event, edits
 * made through CfgBridge, and the line of a script error. After each test the server is stopped
 * and Type's state is disposed.
 */
package org.eclipse.rtsc.xdctools.model.cfgdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import xdc.tools.Server;
import xdc.tools.ServerSocket;
import xdc.tools.xgconf.modeldata.IModelData;
import xdc.tools.xgconf.modeldata.IModelListener;
import xdc.tools.xgconf.modeldata.ModelEvent;

/** The configuration server as CfgDataThread and CfgBridge speak to it. */
class ConfigServerTest {

	private Server server;

	/**
	 * Each call is one request followed by its one reply, so calls must not overlap. The reply is
	 * cast to Command.
	 */
	private Command send(Command c) {
		server.getSocket().giveToServer(c);
		return (Command) server.getSocket().takeFromServer();
	}

	private Command run(String... args) throws Exception {
		File repo = new File(getClass().getResource("/repo/pkg/package.spec").toURI()).getParentFile().getParentFile();
		// Type gets the repository's ModelDB before the server starts, and load later builds its
		// Model from that same database.
		Type.setModelDB(new ModelDB(repo.getPath()));
		// The server is named by its provider package and gets the command-line args, a new
		// socket, empty properties and the classes listed here.
		server = new Server("xdc.tools.xgconf.configprovider", args, new ServerSocket(), new Properties(),
				new Class[] { ConfigModel.class, Command.class, SyncExecCommand.class, IModelData.class, ModelEvent.class,
						IModelListener.class, ConfigNode.class, Type.class, ConfigData.class });
		server.start();
		// The first request is command 4 with the single argument Boolean.FALSE. Its reply is
		// returned to the caller.
		Command c = new Command(4);
		c.getArgs().add(Boolean.FALSE);
		return send(c);
	}

	@AfterEach
	void stop() {
		server.stop();
		Type.dispose();
	}

	private String cfg;
	private ConfigModel cm;

	/** Runs app.cfg and builds the model's live tree from the configuration model. */
	private Model load() throws Exception {
		cfg = new File(getClass().getResource("/cfg/app.cfg").toURI()).getPath();
		// The arguments name the executable app, the script file and the package pkg.
		Command r = run("-e", "app", "-f", cfg, "pkg");
		// The results are the failure message, so a bad status shows the server's error.
		assertEquals(0, r.getStatus(), String.valueOf(r.getResults()));
		cm = (ConfigModel) r.getResults().get(0);
		Model model = new Model(Type.getModelDB());
		model.getModelObjectFactory().setConfigModel(cm);
		model.setRoot(model.getModelObjectFactory().createRoot(cm.getRootNode(), ModelObject.LEVEL_ALL));
		return model;
	}

	@Test
	void scriptGivesConfigurationModel() throws Exception {
		Model model = load();
		String[][] expected = { { "pkg.Mod.count", "7" }, { "pkg.Mod.name", "mod" }, { "pkg.Mod.flag", "true" },
				{ "pkg.Mod.color", "GREEN" }, { "pkg.Mod.arr.2", "3" }, { "pkg.Mod.points.p.x", "4" },
				{ "pkg.Mod.origin.y", "8" }, { "pkg.Mod.runner", "impl0" }, { "pkg.Mod.Instance#0.label", "first" },
				{ "pkg.Impl.rate", "100" } };
		for (String[] e : expected) {
			assertEquals(e[1], model.get(e[0]).getDisplayValue(), e[0]);
		}
		assertEquals("mod0", model.get("pkg.Mod.Instance#0").getDisplayName());
		// The configuration model lists exactly two top-scope modules.
		assertEquals(2, cm.getTopScopeModules().length);

		// a statement: the changed property is reported and read again from the live value
		List<String> changed = new ArrayList<String>();
		// Only the property name of each event is kept, e.g. pkg.Mod/count.
		cm.addModelListener(e -> changed.add(e.propertyName));
		Command c = new Command(6);
		// The statement raises count from 7 to 8. The reply is the same Command object, now with
		// status 0.
		c.getArgs().add("xdc.lookup(\"pkg.Mod\").count += 1;");
		assertEquals(c, send(c));
		assertEquals(0, c.getStatus());
		assertEquals(List.of("pkg.Mod/count"), changed);
		// The new value is read from the live IModelData of the node, not from the display text.
		assertEquals(8, ((IModelData) model.get("pkg.Mod").getConfigNode().getValue()).get("count"));
	}

	@Test
	void bridgeRunsEditsOnTheServer() throws Exception {
		Model model = load();
		// The bridge listens to the configuration model and is disposed at the end of the test.
		CfgBridge bridge = new CfgBridge(model, new ConfigScriptFile(model, cfg, "app"), server);
		cm.addModelListener(bridge);
		IModelData mod = (IModelData) model.get("pkg.Mod").getConfigNode().getValue();
		ModelObject count = model.get("pkg.Mod.count");
		// The text "9" set on the model object reaches the server as the number 9, and the display
		// value follows.
		count.setPropertyValue("count", "9");
		assertEquals(9, mod.get("count"));
		assertEquals("9", count.getDisplayValue());
		model.get("pkg.Mod.color").setPropertyValue("color", "BLUE");
		// The enum name BLUE is stored as the qualified value pkg.Mod.BLUE.
		assertEquals("pkg.Mod.BLUE", mod.get("color"));
		model.get("pkg.Mod.runner").setPropertyValue("runner", "impl0");
		// The instance name impl0 is stored as the instance pkg.Impl.Instance#0.
		assertEquals("pkg.Impl.Instance#0", ((IModelData) mod.get("runner")).getName());
		bridge.dispose();
	}

	@Test
	void scriptErrorGivesItsLine() throws Exception {
		Command r = run("-e", "app", "-f", "bad.cfg", "-s", "\nvar Mod = xdc.useModule('pkg.Mod');\nMod.cont = 1;", "pkg");
		assertEquals(1, r.getStatus());
		String error = (String) r.getResults().get(0);
		assertTrue(error.startsWith("js: \"bad.cfg\", line 2: pkg.Mod: no config named 'cont'"), error);
	}
}
