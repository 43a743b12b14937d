package com.ti.grace.ui.snippets.model;

import com.ti.grace.ui.snippets.SnippetsPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Singleton which caches the snippets associated with each project. The cache really is just a mean
 * to hold the file locations of the snippet repositories.
 *
 */
public class SnippetRepositoryCache implements Serializable
{    
    private static final long serialVersionUID = 1L;
    
    /**
     * Map containing the various projects that have snippet repositories registered with them. The 
     * key is the projects URI location and the value is the projects snippets.
     */
    private HashMap<URI, SnippetProject> snippetProjectFiles = new HashMap<URI, SnippetProject>();
    
    /**
     * dirty gets set when a user adds or removes snippets to their repositories.
     */
    private boolean dirty = false;
    
    private static SnippetRepositoryCache snippetCache = null;
    
    /**
     * This method will go through each cached project and remove it if it 
     * no longer exists in the workspace.
     */
    private void purgeProjects()
    {
        for (Iterator<URI> iterator = snippetProjectFiles.keySet().iterator(); iterator.hasNext();)
        {
            URI uri = iterator.next();
            IProject project = null;
            for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
                if (uri.equals(p.getLocationURI()))
                    project = p;
            
            if ((project == null) || !project.exists())
            {
                // Remove it from the list
                iterator.remove();
                dirty = true;
            }
        }
    }
    
    
    /**
     * Register snippet repositories with this project
     * @param repositories List of file repositories to add to this project.
     */
    static public void registerSnippetRepositoriesWithProject(List<File> repositories, IProject project)
    {
        SnippetRepositoryCache cache = getInstance();
        
        for (File repositoryFile : repositories)
            cache.addSnippetRepositoryToProject(repositoryFile, project);
        
        cache.save();
    }
    
    /**
     * Register a snippet with this project
     * @param repositoryFile File containing the snippet repository.
     */
    static public void registerSnippetRepositoryWithProject(File repositoryFile, IProject project)
    {
        SnippetRepositoryCache cache = getInstance();
        cache.addSnippetRepositoryToProject(repositoryFile, project);
        cache.save();
    }
    
    private void addSnippetRepositoryToProject(File repositoryFile, IProject project)
    {
        SnippetProject snippetProject;
    
        URI projectURI = project.getLocationURI();
            
        if (projectURI != null) {
            snippetProject = snippetProjectFiles.get(projectURI);
            
            if (snippetProject == null)
            {
                snippetProject = new SnippetProject();
                snippetProjectFiles.put(projectURI, snippetProject);
                dirty = true;
            }
            
            if (snippetProject.addRepository(repositoryFile))
                dirty = true;
        }
    }

    /**
     * Unregisters snippets with project.
     * @param repositories List of file repositories to remove from this project.
     */
    static public void unregisterSnippetRepositoriesWithProject(List<File> repositories, IProject project)
    {
        SnippetRepositoryCache cache = getInstance();
        
        for (File repositoryFile : repositories)
            cache.removeSnippetRepositoryFromProject(repositoryFile, project);
        
        cache.save();
    }
    
    
    /**
     * Unregister a snippet with this project
     * @param repositoryFile File containing the snippet repository.
     */
    public static void unregisterSnippetRepositoryWithProject(File repositoryFile, IProject project)
    {
        SnippetRepositoryCache cache = getInstance();
        cache.removeSnippetRepositoryFromProject(repositoryFile, project);
        cache.save();
    }
    
    private void removeSnippetRepositoryFromProject(File repositoryFile, IProject project)
    {
        SnippetProject snippetProject;
    
        URI projectURI = project.getLocationURI();
            
        if (projectURI != null) {
            snippetProject = snippetProjectFiles.get(projectURI);
            
            if (snippetProject != null)
            {
                if (snippetProject.removeRepository(repositoryFile))
                    dirty = true;
                
                // Make sure project is removed if its the last repository removed.
                if (snippetProject.isEmpty())
                {
                    // Remove it from the list
                    snippetProjectFiles.remove(projectURI);
                    dirty = true;
                }
            }
        }
    }
     
    /**
     * Creates a <code>SnippetRepositoryCache</code> and loads
     * the currently saved cache if it exists.
     * Any projects that are no longer in the workspace will be removed.
     * @return The loaded cache, or a new empty cache if none could be loaded.
     */
    private static SnippetRepositoryCache create()
    {
        SnippetRepositoryCache snippetCache = null;
        
        try
        {
            File cacheFile = getSnippetCacheFile();
            
            if(cacheFile.exists())
            {
                FileInputStream fileIn = new FileInputStream(cacheFile);
                try
                {
                    ObjectInputStream is = new ObjectInputStream(fileIn);
                    snippetCache = (SnippetRepositoryCache)is.readObject();
                    is.close();
                }
                finally
                {
                    fileIn.close();
                }
                
                // Look through projects and purge ones that are no longer active
                snippetCache.purgeProjects();
            }
        }
        catch (Exception e)
        {
            // Nothing needs to be done.
        }
        
        // Create a new cache if necessary.
        if (snippetCache == null)
            snippetCache = new SnippetRepositoryCache();
        
        return snippetCache;
    }
    
    /**
     * Save the cache to disk
     */
    private void save()
    {
        if(dirty)
        {
            try
            {
                File cacheFile = getSnippetCacheFile();
                FileOutputStream fileOut = new FileOutputStream(cacheFile);
                try
                {
                    ObjectOutputStream os = new ObjectOutputStream(fileOut);
                    os.writeObject(this);
                    os.close();
                }
                finally
                {
                    fileOut.close();
                }
                dirty = false;
            }
            catch (Exception e)
            {
                // No need to do anything.
            }
        }
    }
    
    private static File getSnippetCacheFile()
    {
        return SnippetsPlugin.getDefault().getStateLocation().append("snippetCache.dat").toFile();
    }
    
    private static SnippetRepositoryCache getInstance()
    {
        if (snippetCache == null)
            snippetCache = create();
        
        return snippetCache;
    }
    
    static private class SnippetProject implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * A list of all the snippet repository files associate with a project
         */
        private ArrayList<File> snippetRepsoitoryFiles;
        
        private boolean addRepository(File snippetRepository)
        {
            if (snippetRepsoitoryFiles == null)
                snippetRepsoitoryFiles = new ArrayList<File>();
            
            if (!snippetRepsoitoryFiles.contains(snippetRepository))
            {
                snippetRepsoitoryFiles.add(snippetRepository);
                return true;
            }
            
            return false;
        }
        
        private boolean removeRepository(File snippetRepository)
        {           
            if (snippetRepsoitoryFiles != null)
            {
                snippetRepsoitoryFiles.remove(snippetRepository);
                return true;
            }
            
            return false;
        }

        private boolean isEmpty() 
        {
            if ((snippetRepsoitoryFiles == null) || 
                (snippetRepsoitoryFiles.size() == 0))
                return true;
            
            return false;
        } 
    }


    public static List<File> getRepositories(IProject project)
    {
        SnippetRepositoryCache cache = getInstance();
        
        if (cache != null)
        {
            URI projectURI = project.getLocationURI();
            
            if (projectURI != null)
            {
                SnippetProject snippetProject = cache.getSnippetProject(projectURI);
                
                if (snippetProject != null)
                    return snippetProject.snippetRepsoitoryFiles;
            }
        }
        
        return null;
    }
    
    private SnippetProject getSnippetProject(URI projectURI)
    {
        return (snippetProjectFiles == null) ? null : snippetProjectFiles.get(projectURI);
    }    
}
