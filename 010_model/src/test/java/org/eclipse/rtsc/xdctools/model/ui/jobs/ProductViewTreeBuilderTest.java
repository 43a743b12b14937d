/*
 * Sets up a temporary project whose settings name two installed test product repositories and one
 * product view with no repository. It then checks which product view modules are found, the tree
 * ProductViewTreeBuilder fills under a fresh root, the cache file it leaves in the temp directory,
 * and the home module each repository gets. The second test drives HomePageGraph alone, with two
 * products that link to each other.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductViewTreeBuilderTest {

	/**
	 * JUnit creates a fresh directory for each test; it is the project root holding .settings and
	 * .config.
	 */
	@TempDir
	Path project;

	private static List<String> names(ModelObject mo) {
		List<String> names = new ArrayList<String>();
		for (ModelObject c : mo.getChildren()) {
			names.add(c.getName());
		}
		// Sorting with null uses natural order, so the assertions don't depend on the order of the
		// children.
		names.sort(null);
		return names;
	}

	/**
	 * The two installed test products (repositories products/<name>/packages): acme (home module
	 * Uart, links to beta) and beta (no home module).
	 */
	private RTSCProjectProperties properties() throws Exception {
		// The products folder is a test resource, and its acme and beta packages folders are the
		// two repositories.
		File products = new File(getClass().getResource("/products").toURI());
		String acme = new File(products, "acme/packages").getPath(), beta = new File(products, "beta/packages").getPath();
		Files.createDirectories(project.resolve(".settings"));
		// xdcPath joins both repositories with ';'. com.gone has a productView line but no
		// productRepository line, which is the case the first test expects to be left out.
		Files.writeString(project.resolve(RTSCProjectProperties.SETTINGS), "xdcPath=" + acme + ";" + beta
				+ "\nproductView.com.acme=acme.prod.ProductView\nproductRepository.com.acme=" + acme
				+ "\nproductView.com.beta=beta.prod.ProductView\nproductRepository.com.beta=" + beta
				+ "\nproductView.com.gone=gone.prod.ProductView\n");
		return new RTSCProjectProperties(project.toFile());
	}

	@Test
	void productsOfTheProductViewModules() throws Exception {
		RTSCProjectProperties props = properties();
		Model model = new Model(new ModelDB(props.getXdcPath()));
		List<String> modules = ProgramConfigurationEditor.getProductViewModules(props, model.getModelDB().getSpecSession());
		modules.sort(null);
		// the product view module of a plug-in whose product is not installed is left out
		assertEquals(List.of("acme.prod.ProductView", "beta.prod.ProductView"), modules);

		ModelObjectRoot root = model.getModelObjectFactory().createRoot("");
		String tempDir = project.resolve(".config").toString();
		new File(tempDir).mkdirs();
		ProductViewTreeBuilder builder = new ProductViewTreeBuilder(null, model, modules, root, props, tempDir);
		// The job runs asynchronously and join blocks until it finishes, so root is complete
		// before the assertions.
		builder.schedule();
		builder.join();

		// The root gets one child per product id, named as in the settings keys.
		assertEquals(List.of("com.acme", "com.beta"), names(root));
		ModelObject acme = ModelObject.find(root.getChildren(), "com.acme");
		// packages holding modules, then their modules (no interfaces, not the product view module)
		assertEquals(List.of("acme.drivers"), names(acme));
		// The package's modules are Timer and Uart, in sorted order.
		assertEquals(List.of("Timer", "Uart"), names(acme.getChildren().get(0)));
		// The builder writes its cache file into the temp directory it was given.
		assertTrue(new File(tempDir, ".productview.dat").isFile());

		assertEquals(2, model.getProductViewRepositories().length);
		// A module from beta's packages maps back to beta's repository.
		ProductViewRepository beta = model.getProductViewRepository(model.get("beta.kit.Led"));
		assertEquals("com.beta", beta.getProductId());
		// beta has no home page of its own: acme links to it, so acme's home module is beta's
		assertEquals("acme.drivers.Uart", beta.getHomeModule());
	}

	@Test
	void productsThatLinkToEachOtherGetTheirHomeModule() {
		HomePageGraph graph = new HomePageGraph();
		graph.setHomeModule("acme.prod.ProductView", "acme.drivers.Uart");
		graph.setProductLinks("acme.prod.ProductView", Set.of("beta.prod.ProductView"));
		graph.setProductLinks("beta.prod.ProductView", Set.of("acme.prod.ProductView"));
		// beta sets no home module, so it gets the one reached through its link to acme.
		assertEquals("acme.drivers.Uart", graph.getHomeModule("beta.prod.ProductView"));
		// The link cycle back from beta leaves acme's own home module unchanged.
		assertEquals("acme.drivers.Uart", graph.getHomeModule("acme.prod.ProductView"));
	}
}
