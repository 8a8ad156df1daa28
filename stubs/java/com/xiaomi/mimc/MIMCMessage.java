/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCMessage): a one-to-one message.
 */
package com.xiaomi.mimc;

public class MIMCMessage {
    private final String packetId;
    private final long sequence;
    private final String fromAccount;
    private final String fromResource;
    private final String toAccount;
    private final String toResource;
    private final byte[] payload;
    private final long timestamp;

    public MIMCMessage(String packetId, long sequence, String fromAccount, String fromResource, String toAccount,
                       String toResource, byte[] payload, long timestamp) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.fromResource = fromResource;
        this.toAccount = toAccount;
        this.toResource = toResource;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getPacketId() {
        return packetId;
    }

    public long getSequence() {
        return sequence;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
