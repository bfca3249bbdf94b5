/*
 * Holds the semantic term names that the metadata helper matches, ignoring case, against the
 * semantic-term arrays on a field's value type. The password, password-file and secret-token terms
 * both mark a field as secure and choose its data type there, so renaming a value changes which
 * annotated fields match.
 */
package com.garletia.connectivity.datacloud.api.utils;

/**
 * Constants for DataCloud metadata properties
 */
public class DataCloudMetadataConstants {

    //---------------- Semantic Terms
    public static final String USERNAME_SEMANTIC_TERM = "username";
    public static final String PASSWORD_SEMANTIC_TERM = "password";
    public static final String PASSWORD_FILE_SEMANTIC_TERM = "passwordFile";
    public static final String SECRET_TOKEN_SEMANTIC_TERM = "secretToken";
    public static final String PRIMARY_KEY_SEMANTIC_TERM = "primaryKey";
    public static final String INCREMENTAL_SYNC_SEMANTIC_TERM = "incrementalSyncKey";
    public static final String LAST_MODIFIED_TIME_SEMANTIC_TERM = "lastModifiedTime";
    public static final String SIZE_SEMANTIC_TERM = "size";

    public static final String FILENAME_SEMANTIC_TERM = "filename";
    public static final String MIMETYPE_SEMANTIC_TERM = "mimeType";

    private DataCloudMetadataConstants() {
        // Utility class
    }
}
