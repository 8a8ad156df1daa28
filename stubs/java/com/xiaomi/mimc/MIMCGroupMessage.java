/*
 * Plain stand-in for the Xiaomi MIMC instant-messaging SDK (com.xiaomi.mimc.MIMCGroupMessage): a group (topic) message.
 */
package com.xiaomi.mimc;

public class MIMCGroupMessage {
    private final String packetId;
    private final long sequence;
    private final String fromAccount;
    private final String fromResource;
    private final long topicId;
    private final byte[] payload;
    private final long timestamp;

    public MIMCGroupMessage(String packetId, long sequence, String fromAccount, String fromResource, long topicId,
                            byte[] payload, long timestamp) {
        this.packetId = packetId;
        this.sequence = sequence;
        this.fromAccount = fromAccount;
        this.fromResource = fromResource;
        this.topicId = topicId;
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

    public long getTopicId() {
        return topicId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
