// Part of the local Firestore replacement (see FirebaseFirestore): a document is a JSON file.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DocumentReference {
    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    /**
     * Reads the file now and returns a completed task; as with the real client, listeners added
     * without an executor run later on the main thread. A missing file gives a snapshot that does
     * not exist; a file that cannot be read or parsed fails the task.
     */
    public Task<DocumentSnapshot> get() {
        if (!file.exists()) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return Tasks.forResult(new DocumentSnapshot(toMap(new JSONObject(json))));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Firestore hands whole numbers back as Long, arrays as lists and maps as maps. */
    private static Object toValue(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }
}
