// Stand-in for the Crisp chat SDK's message model (im.crisp.client.internal.data.ChatMessage, not
// served): only the fingerprint that identifies a message.
package im.crisp.client.internal.data;

public final class ChatMessage {

    private final long fingerprint;

    public ChatMessage(long fingerprint) {
        this.fingerprint = fingerprint;
    }

    public long getFingerprint() {
        return fingerprint;
    }
}
