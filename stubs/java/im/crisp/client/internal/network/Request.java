// Stand-in for the Crisp chat SDK's request model (im.crisp.client.internal.network.Request, not
// served): only the request type and its wire value.
package im.crisp.client.internal.network;

public final class Request {

    public static final class Type {

        private final String value;

        public Type(String value) {
            this.value = value;
        }

        /** The type's name on the wire, the first part of a request id. */
        public String getValue() {
            return value;
        }
    }
}
