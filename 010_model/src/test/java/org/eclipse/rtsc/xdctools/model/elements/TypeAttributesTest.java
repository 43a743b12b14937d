/*
 * Tests how each kind of config's type attributes behave over the model TestConfig builds. They
 * cover bools with undefined, enums, module, instance and function references, maps, vectors,
 * structs and numbers with a radix. Each test looks up a model object by id and reads its choice
 * list and isValid answers. It sets values by choice index or by text, and resets them. It then
 * checks the value carried by the last "currentvalue" event the recording listener kept.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQMap;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQVector;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAStruct;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.junit.jupiter.api.Test;

class TypeAttributesTest {

	private final TestConfig c = new TestConfig();
	{
		c.load();
	}

	private ModelObject mo(String id) {
		return c.model.get(id);
	}

	private PropertyChangeEvent last() {
		// Fails with an index error if nothing was recorded, and fails the test if the last event
		// is not a current-value change.
		PropertyChangeEvent e = c.events.get(c.events.size() - 1);
		assertEquals("currentvalue", e.getProperty());
		return e;
	}

	private static List<String> choices(ModelObject mo) {
		// Only type attributes that implement IValueList have a choice list; the strings come in
		// the order shown to the user.
		return ((IValueList) mo.getTypeAttrs()).getValueStringArray();
	}

	@Test
	void boolWithUndefined() {
		ModelObject flag = mo("pkg.Mod.flag");
		assertEquals("undefined", flag.getDisplayValue());
		assertEquals(List.of("undefined", "true", "false"), choices(flag));
		// The check ignores case: "False" is accepted.
		assertTrue(flag.getTypeAttrs().isValid("False"));
		assertFalse(flag.getTypeAttrs().isValid("maybe"));
		// An int picks from the choices: index 1 of [undefined, true, false] gives TRUE. Index 0
		// gives undefined, which getPropertyValue reports back as index 0.
		flag.setPropertyValue("flag", 1);
		assertEquals(Boolean.TRUE, last().getNewValue());
		flag.setPropertyValue("flag", 0);
		assertEquals("undefined", flag.getDisplayValue());
		assertEquals(0, flag.getPropertyValue("flag"));
		// Reset shows "true", not the undefined the node was built with.
		flag.resetPropertyValue("flag");
		assertEquals("true", flag.getDisplayValue());
		flag.setPropertyValue("flag", -1); // no selection
		assertEquals("true", flag.getDisplayValue());
	}

	@Test
	void enumValue() {
		ModelObject color = mo("pkg.Mod.color");
		assertEquals("RED", color.getDisplayValue());
		assertEquals(List.of("RED", "GREEN", "BLUE"), choices(color));
		assertTrue(color.getTypeAttrs().isValid("pkg.Mod.GREEN"));
		assertFalse(color.getTypeAttrs().isValid(3));
		// Index 2 of [RED, GREEN, BLUE] picks BLUE; the stored and fired value is qualified, while
		// the display keeps the short name.
		color.setPropertyValue("color", 2);
		assertEquals("pkg.Mod.BLUE", last().getNewValue());
		color.setPropertyValue("color", "GREEN");
		assertEquals("pkg.Mod.GREEN", color.getValue());
		// Index 7 is past the three choices, so the value stays GREEN.
		color.setPropertyValue("color", 7); // stale index: no change
		assertEquals("GREEN", color.getDisplayValue());
	}

	@Test
	void moduleAndInstanceReferences() {
		ModelObject owner = mo("pkg.Mod.owner");
		assertEquals(List.of("null", "pkg.Impl"), choices(owner));
		owner.setPropertyValue("owner", "pkg.Impl");
		assertEquals("pkg.Impl", last().getNewValue());
		assertEquals("pkg.Impl", owner.getConfigNode().getValue());
		// Only modules the configuration uses may be referenced; any other module name throws with
		// this message.
		RuntimeException e = assertThrows(RuntimeException.class, () -> owner.setPropertyValue("owner", "ns.sub.Other"));
		assertEquals("The module ns.sub.Other is not used in this configuration", e.getMessage());

		ModelObject runner = mo("pkg.Mod.runner");
		assertEquals(List.of("null", "impl0"), choices(runner));
		// Index 1 of [null, impl0] stores the instance's model id; the display name comes from the
		// id map TestConfig.load() filled.
		runner.setPropertyValue("runner", 1);
		assertEquals("pkg.Impl.Instance#0", last().getNewValue());
		assertEquals("impl0", runner.getDisplayValue());
		assertTrue(runner.getTypeAttrs().isValid("impl0"));
		runner.setPropertyValue("runner", -1); // no selection keeps the value
		assertEquals("impl0", runner.getDisplayValue());
	}

	@Test
	void functionReference() {
		ModelObject hook = mo("pkg.Mod.hook");
		assertEquals(List.of("null", "pkg.Mod/start", "pkg.Mod/stop"), choices(hook));
		assertTrue(hook.getTypeAttrs().isValid("pkg.Mod/stop"));
		assertFalse(hook.getTypeAttrs().isValid("pkg.Mod/go"));
		// Function choices are qualified paths, and index 1 picks the first function after null;
		// reading the property returns that index.
		hook.setPropertyValue("hook", 1);
		assertEquals("pkg.Mod/start", String.valueOf(last().getNewValue()));
		assertEquals("pkg.Mod/start", hook.getDisplayValue());
		assertEquals(1, hook.getPropertyValue("hook"));
	}

	@Test
	void mapEntriesAndRename() {
		ModelObject points = mo("pkg.Mod.points");
		assertTrue(points.getTypeAttrs() instanceof MTAQMap);
		assertEquals("3", mo("pkg.Mod.points.b.x").getDisplayValue());
		ModelObject a = mo("pkg.Mod.points.a");
		assertTrue(a.getTypeAttrs() instanceof MTAStruct);
		// Renaming a map entry fires a "Name" event and moves the entry's children under the new
		// key's id. Renaming onto an existing key throws.
		a.setPropertyValue("Name", "c");
		assertEquals("Name", c.events.get(c.events.size() - 1).getProperty());
		assertEquals("1", mo("pkg.Mod.points.c.x").getDisplayValue());
		assertThrows(IllegalArgumentException.class, () -> a.setPropertyValue("Name", "b"));
	}

	@Test
	void vectorLengthChange() {
		ModelObject arr = mo("pkg.Mod.arr");
		MTAQVector v = (MTAQVector) arr.getTypeAttrs();
		assertEquals(3, v.getLength());
		// The vector's Val is reached through its ConfigData and changed in place. setLength then
		// reconciles the children, adding arr.3 with a MODEL_ADD event.
		TestConfig.Val data = (TestConfig.Val) ((ConfigData) arr.getValue()).getData();
		data.keys.add(3);
		data.vals.put(3, 40);
		v.setLength(4);
		assertEquals("40", mo("pkg.Mod.arr.3").getDisplayValue());
		assertTrue(c.events.stream().anyMatch(e -> e.getProperty().equals("MODEL_ADD") && e.getNewValue() == mo("pkg.Mod.arr.3")));
		// Clearing keys 1 to 3 leaves [0]. The "length" child stays even when the vector is
		// emptied.
		data.keys.subList(1, 4).clear();
		v.setLength(1);
		assertEquals(List.of("length", "0"), names(arr));
		data.keys.clear();
		v.setLength(0);
		assertEquals(List.of("length"), names(arr));
	}

	private static List<String> names(ModelObject mo) {
		return mo.getChildren().stream().map(ModelObject::getName).toList();
	}

	@Test
	void structField() {
		ModelObject origin = mo("pkg.Mod.origin");
		ModelTypeAttributes t = origin.getTypeAttrs();
		assertTrue(t instanceof MTAStruct);
		assertEquals(List.of("x", "y"), names(origin));
		// Struct fields are read and written through the struct's type attributes by a property
		// id. The change event's source is the field's own model object, and resetting that object
		// restores 6.
		assertEquals("6", t.getPropertyValue("pkg:origin:y"));
		t.setPropertyValue("pkg:origin:y", "9");
		assertEquals(mo("pkg.Mod.origin.y"), last().getSource());
		assertEquals("9", t.getPropertyValue("pkg:origin:y"));
		mo("pkg.Mod.origin.y").resetPropertyValue("currentvalue");
		assertEquals("6", t.getPropertyValue("pkg:origin:y"));
	}

	@Test
	void numberWithRadix() {
		ModelObject count = mo("pkg.Mod.count");
		// A custom property named after the formatted property name with ".radix" set to "hex"
		// switches display and parsing to hex. Display 5 becomes "0x5", and "0x1f" parses to 31L.
		ModelObjectFactory.getCustomProperties().setProperty(count.getFormattedPropertyName() + ".radix", "hex");
		try {
			count.refreshCustomProperties();
			assertEquals("0x5", count.getDisplayValue());
			assertTrue(count.getTypeAttrs().isValid("0x1f"));
			assertFalse(count.getTypeAttrs().isValid("0x1g"));
			count.setPropertyValue("count", "0x1f");
			assertEquals(31L, last().getNewValue());
			assertEquals("0x1f", count.getDisplayValue());
			assertThrows(IllegalArgumentException.class, () -> count.setPropertyValue("count", "lots"));
			count.resetPropertyValue("count");
			assertEquals("0x5", count.getDisplayValue());
		} finally {
			// The custom properties come from a static accessor, so they are cleared even on
			// failure to keep them from reaching other tests.
			ModelObjectFactory.getCustomProperties().clear();
		}
	}
}
