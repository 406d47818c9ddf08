// Stand-in for KubeJS's plugin loader and server script manager: loads the plugins named in kubejs.plugins.txt and runs
// scripts on Rhino (ES6) with the plugins' bindings, event groups, Java.loadClass (through the class filter), console.log
// and string ids for the effect and attribute parameters.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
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
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class ScriptManager {
    private static final WrapFactory WRAP_FACTORY = new RegistryIdWrapFactory();
    static {
        WRAP_FACTORY.setJavaPrimitiveWrap(false); // Java strings and numbers reach scripts as JS primitives
    }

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
                // Each line goes to standard output and to the console list; real KubeJS writes
                // script console output to its own log files, which this stub does not.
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
        cx.setWrapFactory(WRAP_FACTORY);
        return cx;
    }

    /**
     * KubeJS's type wrappers for the two registry elements the mod's methods take: a script's string passed where a
     * public method of that name and argument count takes a MobEffect or an Attribute becomes the registry's entry
     * (null for an unknown id).
     */
    private static final class RegistryIdWrapFactory extends WrapFactory {
        @Override
        public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
            return new NativeJavaObject(scope, javaObject, staticType) {
                @Override
                public Object get(String name, Scriptable start) {
                    Object member = super.get(name, start);
                    // Only parameters of type MobEffect or Attribute get a string converted here;
                    // real KubeJS's type wrappers convert script values for many more parameter
                    // types, such as item stacks and resource locations.
                    if (!(member instanceof Function method) || Stream.of(javaObject.getClass().getMethods())
                            .noneMatch(m -> m.getName().equals(name) && Stream.of(m.getParameterTypes())
                                .anyMatch(type -> type == MobEffect.class || type == Attribute.class))) {
                        return member;
                    }
                    return new LambdaFunction(scope, name, 0,
                        (c, s, thisObj, args) -> method.call(c, s, thisObj, toElements(javaObject.getClass(), name, args)));
                }
            };
        }

        private static Object[] toElements(Class<?> type, String name, Object[] args) {
            Object[] converted = args.clone();
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    Class<?>[] params = method.getParameterTypes();
                    for (int i = 0; i < args.length; i++) {
                        if (args[i] instanceof CharSequence id && params[i] == MobEffect.class) {
                            converted[i] = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(id.toString()));
                        } else if (args[i] instanceof CharSequence id && params[i] == Attribute.class) {
                            converted[i] = BuiltInRegistries.ATTRIBUTE.get(ResourceLocation.parse(id.toString()));
                        }
                    }
                }
            }
            return converted;
        }
    }
}
