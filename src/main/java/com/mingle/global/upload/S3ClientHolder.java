/*
 * Lazily creates a single AmazonS3Client and hands back that same instance on every later call.
 */
package com.mingle.global.upload;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class S3ClientHolder {
    private static AmazonS3Client client = null;

    /**
     * Only the first call's credentials are used; later calls return the cached client whatever
     * keys they pass. When the property is set, path-style access is also switched on, so the
     * bucket name goes in the URL path rather than the host name.
     */
    public static AmazonS3Client getClient(String accessKeyId, String secretKey){
        if (client == null) {
            client = new AmazonS3Client(new BasicAWSCredentials(accessKeyId, secretKey));
            // twine.s3.endpoint (tests: a local server) defaults to the SDK's own endpoint
            String endpoint = System.getProperty("twine.s3.endpoint");
            client.setEndpoint(endpoint != null ? endpoint : "s3.amazonaws.com");
            if (endpoint != null)
                client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }

        return client;
    }
}
