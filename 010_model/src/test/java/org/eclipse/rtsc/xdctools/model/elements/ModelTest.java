/*
 * Checks name lookup in the Model loaded by TestConfig: dotted names, bracketed indexes, map keys
 * and positions, modules built from the spec database, and failed lookups that return null. It
 * also checks that a rebuild disposes old objects while the same names still resolve, and that
 * validation and edit events reach listeners.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelTest {

	private static void assertResolves(Model model) {
		assertTrue(model.get("pkg.Mod") instanceof ModelUnit);
		assertEquals("5", model.get("pkg.Mod.count").getDisplayValue());
		assertEquals("20", model.get("pkg.Mod.arr.1").getDisplayValue());
		assertEquals("30", model.get("pkg.Mod.arr[2]").getDisplayValue());
		// a map entry by its key and by its position
		assertEquals("4", model.get("pkg.Mod.points[\"b\"].y").getDisplayValue());
		// Position 1 of points is the entry named b.
		assertEquals("b", model.get("pkg.Mod.points.1").getName());
	}

	@Test
	void resolvesDottedNamesAlsoAfterRebuild() {
		TestConfig c = new TestConfig();
		c.load();
		Model model = c.model;
		assertResolves(model);
		// not in the configuration: built from the spec database
		ModelObject impl = model.getFromGuid("pkg.Impl");
		assertTrue(impl.isModule());
		assertTrue(model.get(impl, "rate") instanceof ModelConfig);
		// An empty name part or an unknown property gives null, not an exception.
		assertNull(model.get("pkg..Mod"));
		assertNull(model.get("pkg.Mod.nothing"));

		ModelObject oldCount = model.get("pkg.Mod.count");
		// The configuration is loaded again between startRebuild and endRebuild. The object from
		// before is disposed afterwards.
		model.startRebuild();
		c.load();
		model.endRebuild();
		assertTrue(oldCount.isDisposed());
		assertResolves(model);
	}

	@Test
	void relaysValidationAndEditEvents() {
		TestConfig c = new TestConfig();
		c.load();
		List<String> props = new ArrayList<String>();
		c.model.addPropertyChangeListener(e -> props.add(e.getProperty()));
		c.model.setValidating(true);
		// Turning validation on twice raises VALIDATE_START only once.
		c.model.setValidating(true);
		c.model.setValidating(false);
		assertEquals(List.of("VALIDATE_START", "VALIDATE_END"), props);
		ModelObject count = c.model.get("pkg.Mod.count");
		count.setPropertyValue("count", "7");
		// Setting count records exactly one event in TestConfig, with count as its source and
		// currentvalue as its property.
		assertEquals(1, c.events.size());
		assertEquals(count, c.events.get(0).getSource());
		assertEquals("currentvalue", c.events.get(0).getProperty());
	}
}
