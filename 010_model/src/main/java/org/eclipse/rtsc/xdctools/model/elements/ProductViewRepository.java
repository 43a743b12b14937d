package org.eclipse.rtsc.xdctools.model.elements;

/**
 * The view of one product: its id, the repository it is in and its tree of descriptors.
 */
public class ProductViewRepository {

	/** A repository folder. */
	public static class RepositoryElement {
		private final String location;

		public RepositoryElement(String location) {
			this.location = location;
		}

		public String getRepositoryLocation() {
			return location;
		}
	}

	private final String productId;
	private final RepositoryElement repositoryElement;
	private final ProductDescriptor productDescriptor;

	public ProductViewRepository(String productId, RepositoryElement repositoryElement,
			ProductDescriptor productDescriptor) {
		this.productId = productId;
		this.repositoryElement = repositoryElement;
		this.productDescriptor = productDescriptor;
	}

	public String getProductId() {
		return productId;
	}

	public RepositoryElement getRepositoryElement() {
		return repositoryElement;
	}

	public ProductDescriptor getProductDescriptor() {
		return productDescriptor;
	}

	public String getHomeModule() {
		return productDescriptor.getHomeModule();
	}

	/** The descriptor of the home module, else the product's own. */
	public ProductDescriptor getHomeDescriptor() {
		ProductDescriptor d = productDescriptor.find(getHomeModule());
		return (d == null) ? productDescriptor : d;
	}

	/** The descriptor of the module of this id in the product, or null. */
	public ProductDescriptor findModule(String guid) {
		return productDescriptor.find(guid);
	}
}
