// Stand-in for the xdc tools' RTA file locator interface.
package xdc.rta;

public interface IFileLocator {
    /** The path of the named file, or null if not found. */
    String findFile(String fileName);
}
