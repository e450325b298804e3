/*
 * Holds a field name plus its annotations keyed by annotation type. A descriptor is made empty
 * through of, or built up through Builder. Each build call copies the collected annotations into
 * an unmodifiable map, so later addAnnotation calls on the same builder leave descriptors already
 * built unchanged. Equality and hash code combine the name with the whole annotation map, so two
 * descriptors match only when both names and annotation sets agree.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Descriptor of a field, containing a map of the field's properties and annotations.
 */
public final class FieldDescriptor {

    private final String name;
    private final Map properties;

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return name;
    }

    /**
     * Looks up by annotation type and returns null when that type was never added, which is always
     * the case for descriptors made by of.
     */
    public Annotation getAnnotation(Class annotation) {
        return (Annotation) properties.get(annotation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor other = (FieldDescriptor) obj;

        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only the annotation values; each key is just the type of its value, so nothing is
        // lost.
        return "FieldDescriptor{"
               + "name=" + name
               + ", properties=" + properties.values() + '}';
    }

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public final static class Builder {

        private final String name;
        private Map properties = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // A builder that never received an annotation yields an empty map; otherwise the map
            // is copied, so the builder can keep being used.
            return new FieldDescriptor(name,
                                       properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<Class, Annotation>(properties)));
        }

        public Builder addAnnotation(Annotation annotation) {
            if (properties == null) {
                properties = new HashMap<Class, Annotation>();
            }

            // Keyed by annotationType(), so adding a second annotation of the same type replaces
            // the first; a null annotation throws NullPointerException here.
            properties.put(annotation.annotationType(), annotation);

            return this;
        }
    }
}
