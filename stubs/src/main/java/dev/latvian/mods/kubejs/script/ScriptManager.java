// Stand-in for KubeJS's plugin loader and server script manager: loads the plugins named in kubejs.plugins.txt and runs
// scripts on Rhino (ES6) with the plugins' bindings, event groups, Java.loadClass (through the class filter) and console.log.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ScriptManager {
    public final List<KubeJSPlugin> plugins = new ArrayList<>();
    public final EventGroupRegistry events = new EventGroupRegistry();
    public final BindingRegistry bindings = new BindingRegistry();
    public final ClassFilter classFilter = new ClassFilter();
    /** Every line the scripts printed with console.log. */
    public final List<String> console = new ArrayList<>();
    private ScriptableObject scope;

    /** One KubeJS start: plugins from every kubejs.plugins.txt on the class path, their hooks in order, then a script scope. */
    public ScriptManager() {
        ClassLoader loader = ScriptManager.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line : reader.lines().map(String::trim).collect(Collectors.toList())) {
                        if (!line.isEmpty() && !line.startsWith("#")) {
                            plugins.add((KubeJSPlugin) Class.forName(line, true, loader).getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Loading KubeJS plugins failed", e);
        }
        plugins.forEach(KubeJSPlugin::init);
        plugins.forEach(p -> p.registerEvents(events));
        plugins.forEach(p -> p.registerBindings(bindings));
        plugins.forEach(p -> p.registerClasses(classFilter));
        reload();
    }

    /** As a script reload: every listener scripts added is dropped and a fresh scope is made for the next scripts. */
    public void reload() {
        console.clear();
        try (Context cx = enter()) {
            scope = cx.initSafeStandardObjects();
            bindings.getBindings().forEach((name, value) -> scope.put(name, scope,
                value instanceof Class<?> ? new NativeJavaClass(scope, (Class<?>) value) : Context.javaToJS(value, scope, cx)));
            for (EventGroup group : events.getGroups()) {
                Scriptable global = cx.newObject(scope);
                group.getHandlers().forEach((name, handler) -> {
                    handler.clear();
                    global.put(name, global, function(name, args -> {
                        Function fn = (Function) args[0];
                        handler.listen(event -> call(fn, event));
                        return Undefined.instance;
                    }));
                });
                scope.put(group.getName(), scope, global);
            }
            Scriptable java = cx.newObject(scope);
            java.put("loadClass", java, function("loadClass", args -> loadClass(Context.toString(args[0]))));
            scope.put("Java", scope, java);
            Scriptable log = cx.newObject(scope);
            log.put("log", log, function("log", args -> {
                String line = Stream.of(args).map(Context::toString).collect(Collectors.joining(" "));
                console.add(line);
                System.out.println(line);
                return Undefined.instance;
            }));
            scope.put("console", scope, log);
        }
    }

    public Object run(Path script) throws IOException {
        return run(script.getFileName().toString(), Files.readString(script));
    }

    public Object run(String name, String source) {
        try (Context cx = enter()) {
            return cx.evaluateString(scope, source, name, 1, null);
        }
    }

    private Object loadClass(String name) {
        if (!classFilter.isAllowed(name)) {
            throw Context.reportRuntimeError("Class " + name + " is not allowed by the class filter");
        }
        try {
            return new NativeJavaClass(scope, Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw Context.reportRuntimeError("Class " + name + " not found");
        }
    }

    private void call(Function fn, KubeEvent event) {
        try (Context cx = enter()) {
            fn.call(cx, scope, scope, new Object[] {Context.javaToJS(event, scope, cx)});
        }
    }

    private LambdaFunction function(String name, java.util.function.Function<Object[], Object> body) {
        Callable target = (cx, s, thisObj, args) -> body.apply(args);
        return new LambdaFunction(scope, name, 1, target);
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.getWrapFactory().setJavaPrimitiveWrap(false); // Java strings and numbers reach scripts as JS primitives
        return cx;
    }
}
