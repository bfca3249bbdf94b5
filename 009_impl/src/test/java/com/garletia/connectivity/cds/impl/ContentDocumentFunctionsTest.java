/*
 * Calls the content document functions by name, the way DataWeave finds them. Every
 * ServiceRegistration on the class path is loaded, those for JavaPlainBasedFunctionProviderService
 * are kept, and their functions are indexed by functionName. Each call passes its arguments with
 * the DefaultContentDocumentServiceProvider and unwraps the value. The tests store documents, read
 * them whole and by offset and length, and check how unknown, malformed and out-of-range ids and
 * slices fail.
 */
package com.garletia.connectivity.cds.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.cds.repository.ContentDocumentStorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.ServiceRegistration;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunction;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionProviderService;
import org.mule.weave.v2.module.javaplain.api.contribution.ServiceProvider;

/**
 * Runs the content document functions as the registrations in META-INF/services publish them, over the
 * file repository.
 */
class ContentDocumentFunctionsTest {

    private final ServiceProvider services = new DefaultContentDocumentServiceProvider();
    /**
     * Built per test instance; Collectors.toMap throws IllegalStateException on a duplicate
     * function name, so two registrations publishing the same name fail the test before it runs.
     */
    private final Map<String, JavaPlainBasedFunction> functions = ServiceLoader.load(ServiceRegistration.class).stream()
        .map(ServiceLoader.Provider::get)
        .filter(r -> r.service() == JavaPlainBasedFunctionProviderService.class)
        .flatMap(r -> ((JavaPlainBasedFunctionProviderService) r.implementation()).functions().stream())
        .collect(Collectors.toMap(JavaPlainBasedFunction::functionName, Function.identity()));

    private Object call(String name, Object... args) {
        // An unknown name gives a null function and so a NullPointerException here.
        return functions.get(name).call(args, services).value();
    }

    private static byte[] bytes(Object content) throws Exception {
        // Content comes back as an InputStream, which is closed after it has been read fully.
        try (InputStream in = (InputStream) content) {
            return in.readAllBytes();
        }
    }

    @Test
    void storesTwoFilesAndReadsThemBackWholeAndBySlice() throws Exception {
        byte[] report = "0123456789".getBytes(StandardCharsets.UTF_8);
        byte[] notes = "hello notes".getBytes(StandardCharsets.UTF_8);
        String reportId = (String) call("createContentDocument", "report.pdf", "Q1", new ByteArrayInputStream(report));
        // A null description is accepted.
        String notesId = (String) call("createContentDocument", "notes", null, new ByteArrayInputStream(notes));

        Map<?, ?> first = (Map<?, ?>) call("getContentDocument", reportId);
        assertEquals("report.pdf", first.get("fileName"));
        assertEquals("Q1", first.get("description"));
        // Size is a long: 10 bytes for "0123456789".
        assertEquals(10L, first.get("size"));
        assertArrayEquals(report, bytes(first.get("content")));

        Map<?, ?> second = (Map<?, ?>) call("getContentDocument", notesId);
        assertEquals("notes", second.get("fileName"));
        assertArrayEquals(notes, bytes(second.get("content")));

        // Arguments are offset then length: offset 2 and length 4 give bytes 2 to 5, that is
        // "2345".
        assertArrayEquals(Arrays.copyOfRange(report, 2, 6), bytes(((Map<?, ?>) call("getContentDocument", reportId, 2, 4)).get("content")));
        // A length past the end is cut to what is left: offset 6 and length 50 on 11 bytes return
        // the 5 bytes from 6 to 10.
        assertArrayEquals(Arrays.copyOfRange(notes, 6, 11), bytes(((Map<?, ?>) call("getContentDocument", notesId, 6, 50)).get("content")));
        // getContentFromDocument returns the content stream itself, not a map.
        assertArrayEquals(notes, bytes(call("getContentFromDocument", notesId)));
    }

    @Test
    void unknownOrInvalidIdsFail() {
        // A well-formed id that names no document raises IllegalArgumentException.
        assertEquals("Document not found: 00000000-0000-0000-0000-000000000000",
            assertThrows(IllegalArgumentException.class,
                () -> call("getContentDocument", "00000000-0000-0000-0000-000000000000")).getMessage());
        // An id containing path characters is refused as invalid with
        // ContentDocumentStorageException.
        assertEquals("Invalid document id ../escape",
            assertThrows(ContentDocumentStorageException.class, () -> call("getContentDocument", "../escape")).getMessage());
        String id = (String) call("createContentDocument", "a.txt", null, new ByteArrayInputStream(new byte[3]));
        // Offset 4 on a 3-byte document lies past the end and fails.
        assertThrows(ContentDocumentStorageException.class, () -> call("getContentDocument", id, 4, 1));
        // An offset without a length is rejected.
        assertThrows(IllegalArgumentException.class, () -> call("getContentDocument", id, 1));
    }
}
