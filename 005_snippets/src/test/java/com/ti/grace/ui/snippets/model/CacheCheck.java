package com.ti.grace.ui.snippets.model;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Runs inside the test framework, in the snippets bundle: registers repositories with two projects, deletes one,
 * reloads the cache and answers what it then holds for each project.
 */
public class CacheCheck implements Callable<List<Object>> {
    public List<Object> call() throws Exception {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject kept = root.getProject("kept");
        IProject gone = root.getProject("gone");
        kept.create(null);
        gone.create(null);
        SnippetRepositoryCache.registerSnippetRepositoriesWithProject(
                Arrays.asList(new File("a.snippets.xml"), new File("b.snippets.xml")), kept);
        SnippetRepositoryCache.registerSnippetRepositoryWithProject(new File("a.snippets.xml"), gone);
        gone.delete(true, null);

        Field instance = SnippetRepositoryCache.class.getDeclaredField("snippetCache");
        instance.setAccessible(true);
        instance.set(null, null); // the next call loads the saved cache, as at the next start
        List<File> keptRepositories = SnippetRepositoryCache.getRepositories(kept);
        gone.create(null); // a new project at the deleted one's location
        return Arrays.asList(keptRepositories, SnippetRepositoryCache.getRepositories(gone));
    }
}
