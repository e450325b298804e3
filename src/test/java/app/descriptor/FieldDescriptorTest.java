/*
 * Checks that FieldDescriptor keeps annotations added through its builder and finds them by type,
 * and that equality depends on both the name and the annotations.
 */
package app.descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * Reflection reads this field's real annotation instance, which gives the test a genuine
     * annotation object to add.
     */
    @Deprecated
    static int marked;

    @Test
    public void buildsReadsAndCompares() throws Exception {
        Deprecated annotation = getClass().getDeclaredField("marked").getAnnotation(Deprecated.class);
        FieldDescriptor field = FieldDescriptor.builder("id").addAnnotation(annotation).build();

        assertSame(annotation, field.getAnnotation(Deprecated.class));
        assertNull(field.getAnnotation(Test.class));
        assertEquals(FieldDescriptor.builder("id").addAnnotation(annotation).build(), field);
        assertNotEquals(FieldDescriptor.of("id"), field);
        assertNotEquals(FieldDescriptor.builder("name").addAnnotation(annotation).build(), field);
        // of(name) equals a builder given no annotations.
        assertEquals(FieldDescriptor.of("id"), FieldDescriptor.builder("id").build());
    }
}
