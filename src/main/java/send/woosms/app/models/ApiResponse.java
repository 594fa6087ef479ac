/*
 * Gson target for the answers of both the sign-in and the sign-out endpoints. Fields are filled by
 * reflection from JSON keys of the same name, so no setters are needed. Keys missing from the JSON
 * keep their defaults: success is false and error, data and update are null, as in a bare success
 * answer to sign-out.
 */
package send.woosms.app.models;

public final class ApiResponse {
    private boolean success;
    private Error error;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Error getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public static final class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class Data {
        public int userId;
        public int deviceId;
        public String deviceName;
        /**
         * Null when the answer has no update object; checkUpdate then offers nothing.
         */
        public Update update;
    }

    public static final class Update {
        private long versionCode;
        private String url;

        public long getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }
    }
}
