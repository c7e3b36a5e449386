package com.renvirix.app;

/**
 * The application as the manifest names it, in the AndroidAnnotations convention.
 */
public final class SchoolFoxApplication_ extends SchoolFoxApplication {
}
