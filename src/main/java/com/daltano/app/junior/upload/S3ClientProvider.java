package com.daltano.app.junior.upload;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.daltano.app.familyhawkutil.ChildPreferences;
import com.daltano.app.familyhawkutil.MyApplication;

import java.io.File;

/**
 * Makes the Amazon S3 clients of the app: delivery signatures go up to the bucket "example-bucket"
 * (SignatureFragment), meeting photos and recordings come down from "sitetrack"
 * (AppUtils.downloadS3Stream). Requests are unsigned: the app holds no AWS keys.
 *
 * When ChildPreferences' server URL is set (the same setting that sends ApiClient's requests to
 * another server), the client talks to that server instead, path-style under "/s3": an object is
 * http://host:port/s3/{bucket}/{key}. That endpoint stays when a caller then sets a region.
 */
public final class S3ClientProvider {
    /** Where the objects are kept on the server named by the server URL setting. */
    public static final String SERVER_PATH = "/s3";

    private S3ClientProvider() {
    }

    /** A new client for the current server setting. */
    public static AmazonS3Client getClient() {
        return getClient(new AnonymousAWSCredentials());
    }

    /** A new client for the current server setting, signing with credentials. */
    public static AmazonS3Client getClient(AWSCredentials credentials) {
        Context context = MyApplication.getInstance();
        String serverUrl = context == null ? null : ChildPreferences.getInstance(context).getServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            return new AmazonS3Client(credentials);
        }
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return new ServerS3Client(base + SERVER_PATH, credentials);
    }

    /** Uploads file as the object key of bucket; throws when the upload fails. */
    public static void uploadFile(AmazonS3 s3, String bucket, String key, File file) {
        s3.putObject(bucket, key, file);
    }

    /** A client bound to one endpoint, with bucket names in the path. */
    private static final class ServerS3Client extends AmazonS3Client {
        private final String serverEndpoint;

        ServerS3Client(String serverEndpoint, AWSCredentials credentials) {
            super(credentials);
            this.serverEndpoint = serverEndpoint;
            setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            setEndpoint(serverEndpoint);
        }

        /** A region would move the client to Amazon's endpoint for it; the server stays. */
        @Override
        public void setRegion(Region region) {
            super.setRegion(region);
            if (serverEndpoint != null) {
                setEndpoint(serverEndpoint);
            }
        }
    }
}
