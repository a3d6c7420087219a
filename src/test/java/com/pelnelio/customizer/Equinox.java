package com.pelnelio.customizer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.service.log.LogReaderService;

/**
 * Starts Equinox once per test run, in this JVM, with every bundle of the class path and the
 * project's bundle (target/classes) installed. All classes are loaded by the application class
 * loader, so the tests and the framework share them.
 */
public final class Equinox {
	private static BundleContext context;
	private static File area;
	private static final List<String> log = new ArrayList<>();

	public static synchronized BundleContext start() throws Exception {
		if (context == null) {
			area = Files.createTempDirectory("equinox").toFile();
			Map<String, String> props = new HashMap<>();
			props.put("osgi.parentClassloader", "app");
			props.put("org.osgi.framework.bootdelegation", "*");
			props.put("osgi.install.area", area.toURI().toString());
			props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
			props.put("osgi.instance.area", new File(area, "workspace").toURI().toString());
			props.put("org.osgi.service.log.admin.loglevel", "INFO");
			props.put("eclipse.ignoreApp", "true");
			props.put("osgi.noShutdown", "true");
			EclipseStarter.setInitialProperties(props);
			context = EclipseStarter.startup(new String[] { "-clean" }, null);
			for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
				File file = new File(path);
				if (isBundle(file)) {
					context.installBundle("reference:" + file.toURI());
				}
			}
			for (Bundle bundle : context.getBundles()) {
				String name = bundle.getSymbolicName();
				if ("org.eclipse.equinox.common".equals(name) || "org.eclipse.core.runtime".equals(name)
						|| "com.pelnelio.customizer".equals(name)) {
					bundle.start();
				}
			}
			LogReaderService reader = context.getService(context.getServiceReference(LogReaderService.class));
			reader.addLogListener(entry -> {
				synchronized (log) {
					log.add(entry.getLevel() + " " + entry.getMessage());
				}
			});
		}
		return context;
	}

	/**
	 * The lines logged since the last call, each as the level's number and the message. Log
	 * listeners are called on another thread, so this waits until no line came for 200 ms.
	 */
	public static List<String> takeLog() throws InterruptedException {
		for (int size = -1; size != log.size();) {
			size = log.size();
			Thread.sleep(200);
		}
		synchronized (log) {
			List<String> result = new ArrayList<>(log);
			log.clear();
			return result;
		}
	}

	/** The configuration area, where the program keeps its preferences and auto-saved files. */
	public static File configurationArea() {
		return new File(area, "configuration");
	}

	private static boolean isBundle(File file) throws Exception {
		if (file.isDirectory()) {
			return new File(file, "META-INF/MANIFEST.MF").isFile();
		}
		try (JarFile jar = new JarFile(file)) {
			String name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			return name != null && !name.startsWith("org.eclipse.osgi;");
		}
	}

	/** An application context that hands the given command-line arguments to the application. */
	public static IApplicationContext context(String... args) {
		return new IApplicationContext() {
			@Override
			public Map<?, ?> getArguments() {
				Map<String, Object> map = new HashMap<>();
				map.put(IApplicationContext.APPLICATION_ARGS, args);
				return map;
			}

			@Override
			public void applicationRunning() {
			}

			@Override
			public String getBrandingApplication() {
				return null;
			}

			@Override
			public String getBrandingName() {
				return null;
			}

			@Override
			public String getBrandingDescription() {
				return null;
			}

			@Override
			public String getBrandingId() {
				return null;
			}

			@Override
			public String getBrandingProperty(String key) {
				return null;
			}

			@Override
			public Bundle getBrandingBundle() {
				return null;
			}

			@Override
			public void setResult(Object result, IApplication application) {
			}
		};
	}

	/**
	 * Finds the bundle of a class by the class path entry it was loaded from, since every class is
	 * loaded by the application class loader here.
	 */
	public static final class BundleOfClass implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> type) {
			if (context == null || type.getProtectionDomain().getCodeSource() == null) {
				return Optional.empty();
			}
			String location = "reference:" + type.getProtectionDomain().getCodeSource().getLocation();
			for (Bundle bundle : context.getBundles()) {
				if (location.equals(bundle.getLocation())) {
					return Optional.of(bundle);
				}
			}
			return Optional.empty();
		}
	}

	private Equinox() {
	}
}
