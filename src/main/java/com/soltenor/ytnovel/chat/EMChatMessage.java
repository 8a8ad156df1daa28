/*
 * Holds one chat message as a row of the ChatMessage table, with each persisted field bound to a
 * column by annotation. A message is either created empty and filled through setters, as
 * EMChatMessageDao does from a cursor, or built from a MIMCMessage. In that case the sender,
 * recipient, sequence, packet id and timestamp are copied, and the payload is parsed as JSON for
 * version, type and content. unreadFlag carries no column annotation, and the DAO neither reads
 * nor writes it, so it is kept only in memory.
 */
package com.soltenor.ytnovel.chat;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;
import com.xiaomi.mimc.MIMCMessage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ChatMessage")
public class EMChatMessage implements Serializable {

    private static final long serialVersionUID = 1540925538892686278L;

    @Column(name = "version")
    private int version;

    @Column(name = "msgType")
    private String msgType;

    @Column(name = "timestamp")
    private long timestamp;

    @Column(name = "content")
    private String content;

    /**
     * Primary key; the DAO writes it into ContentValues only when its id argument is 1.
     */
    @Id
    @Column(name = "id")
    private int id;

    /**
     * Looked up by loadMessageBySequence and checkIsExist in the DAO.
     */
    @Column(name = "sequence")
    private long sequence;

    /**
     * Key for loadMessageByPacketId; when several rows share it, the row with the highest id wins.
     */
    @Column(name = "packetId")
    private String packetId;

    @Column(name = "fromAccount")
    private String fromAccount;

    @Column(name = "toAccount")
    private String toAccount;

    /**
     * Delivery state as an int; the DAO's updateAllMsgFailed turns the values 0 and 2 into -1.
     */
    @Column(name = "delivered")
    private int delivered;

    @Column(name = "withdraw")
    private int withdraw;

    private int unreadFlag;

    /**
     * The version 2 upgrade step adds this column together with fileMd5; withdraw follows at
     * version 3.
     */
    @Column(name = "localPath")
    private String localPath;

    @Column(name = "fileMd5")
    private String fileMd5;

    public EMChatMessage() {
    }

    public EMChatMessage(MIMCMessage msg) {
        sequence = msg.getSequence();
        packetId = msg.getPacketId();
        fromAccount = msg.getFromAccount();
        toAccount = msg.getToAccount();
        timestamp = msg.getTimestamp();

        try {
            // The bytes are decoded with the platform default charset before JSON parsing.
            JSONObject obj = new JSONObject(new String(msg.getPayload()));
            // getInt and getString throw when a key is missing or has the wrong type. Fields
            // already set keep their values and the rest stay 0 or null. For example, a payload
            // with version and msgType but no content leaves content null.
            version = obj.getInt("version");
            msgType = obj.getString("msgType");
            content = obj.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    public int getUnreadFlag() {
        return unreadFlag;
    }

    public void setUnreadFlag(int unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }
}
