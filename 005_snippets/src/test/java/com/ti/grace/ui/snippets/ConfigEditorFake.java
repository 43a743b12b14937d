package com.ti.grace.ui.snippets;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedEvent;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedListener;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentProvider;
import org.eclipse.ui.IEditorPart;

/**
 * Plays the configuration editor for the tests: a text editor part whose configuration uses modules of one package
 * folder; it tells its content listeners as the model editor does (at once when added, at every validation, and when
 * it closes, while iterating its listener set).
 */
public class ConfigEditorFake {
    public final IEditorPart part;
    private HashSet<IConfigEditorContentChangedListener> listeners; // dropped with the last listener
    private final File packageDir;
    private String[] modules;

    public ConfigEditorFake(File packageDir, Map<String, Object> textEditorAnswers, String... modules) {
        this.packageDir = packageDir;
        this.modules = modules;
        Map<String, Object> answers = new java.util.HashMap<>(textEditorAnswers);
        answers.put("addContentChangedListener", (Function<Object[], Object>) a -> {
            IConfigEditorContentChangedListener l = (IConfigEditorContentChangedListener) a[0];
            if (listeners == null)
                listeners = new HashSet<>();
            listeners.add(l);
            l.onContentChanged(event());
            return null;
        });
        answers.put("removeContentChangedListener", (Function<Object[], Object>) a -> {
            if (listeners != null && listeners.remove(a[0]) && listeners.isEmpty())
                listeners = null;
            return null;
        });
        part = fake(org.eclipse.ui.texteditor.ITextEditor.class, answers, IConfigEditorContentProvider.class);
    }

    /** The model validated with these modules. */
    public void validate(String... modules) {
        this.modules = modules;
        if (listeners != null)
            for (IConfigEditorContentChangedListener l : listeners)
                l.onContentChanged(event());
    }

    public void close() {
        if (listeners != null) {
            for (IConfigEditorContentChangedListener l : listeners)
                l.onEditorClosed();
            listeners.clear();
        }
    }

    private IConfigEditorContentChangedEvent event() {
        String[] names = modules;
        return new IConfigEditorContentChangedEvent() {
            public int getModuleCount() {
                return names.length;
            }

            public String getModuleRootDirectory(int index) {
                return packageDir.getPath();
            }

            public String getModuleName(int index) {
                return names[index];
            }
        };
    }

    /**
     * A proxy of the interfaces answering each method by name: a Function of the arguments, else a value, else the
     * return type's default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fake(Class<T> type, Map<String, Object> answers, Class<?>... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, (proxy, m, args) -> {
            Object answer = answers.get(m.getName());
            if (answer instanceof Function)
                return ((Function<Object[], Object>) answer).apply(args);
            if (answer != null)
                return answer;
            switch (m.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return type.getSimpleName();
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
        });
    }
}
