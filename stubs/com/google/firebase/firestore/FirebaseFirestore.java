// Working replacement for Cloud Firestore's client: documents are read from a local folder, one
// JSON file a document at <folder>/<collection>/<document>.json. The folder is the system property
// firestore.dir, by default stubs/firestore.
package com.google.firebase.firestore;

import java.io.File;

public final class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(new File(System.getProperty("firestore.dir", "stubs/firestore"), collectionPath));
    }
}
