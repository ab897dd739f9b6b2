/*
 * Groups the app's checked exceptions: a generic unknown failure, an invalid-token failure, and a
 * server error that carries a numeric code. They are declared as nested classes of an interface,
 * so they are implicitly public and static and are referenced as Exceptions.Name.
 */
package app.alravex.utils;

import androidx.annotation.Nullable;

public interface Exceptions {

    class UnknownException extends Exception {
        public UnknownException() {
        }

        public UnknownException(Throwable cause) {
            super(cause);
        }

        public UnknownException(String message) {
            super(message);
        }

        public UnknownException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    class TokenInvalidException extends Exception {
        public TokenInvalidException() {
        }

        public TokenInvalidException(Throwable cause) {
            super(cause);
        }

        public TokenInvalidException(String message) {
            super(message);
        }

        public TokenInvalidException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    class AlraVexServerError extends Exception {

        /**
         * Status code given at construction; there is no setter, so it stays fixed.
         */
        private int code;

        public AlraVexServerError(int code, Throwable cause) {
            super(cause);
            this.code = code;
        }

        public AlraVexServerError(int code, String message) {
            super(message);
            this.code = code;
        }

        public AlraVexServerError(int code, String message, Throwable cause) {
            super(message, cause);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Nullable
        @Override
        public String getMessage() {
            // Appends the code to the message; for example, message busy with code 503 gives busy
            // [503]. When the error is built from a cause alone, the base message is the cause's
            // toString, or the text null if the cause is null.
            return super.getMessage() + " [" + code + "]";
        }
    }
}
