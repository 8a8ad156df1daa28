/*
 * Holds one group chat message whose annotated fields map to the ChatMessage table, while ext,
 * topicId, unreadFlag and fromPlayer have no column and exist only in memory. The MIMC constructor
 * copies transport details from a received group message. It then decodes the payload as a JSON
 * object carrying version, msgType, content, ext and a player profile string. That constructor
 * sets neither toAccount, localPath, fileMd5, delivered nor id; they are filled through setters.
 */
package com.soltenor.ytnovel.chat;

import com.google.gson.Gson;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;
import com.xiaomi.mimc.MIMCGroupMessage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ChatMessage")
public class EMGroupChatMessage implements Serializable {
    @Column(name = "id")
    @Id
    private int id;
    @Column(name = "version")
    private int version; //消息协议版本号
    @Column(name = "msgType")
    private String msgType; //消息类型
    @Column(name = "timestamp")
    private long timestamp; //消息时间戳
    @Column(name = "content")
    private String content; //消息内容
    @Column(name = "packetId")
    private String packetId;
    @Column(name = "fromAccount")
    private String fromAccount;
    @Column(name = "toAccount")
    private String toAccount;
    @Column(name = "sequence")
    private long sequence;
    @Column(name = "localPath")
    private String localPath;
    @Column(name = "fileMd5")
    private String fileMd5;
    @Column(name = "delivered")
    private int delivered;
    private String ext;
    private String topicId;
    private int unreadFlag;
    private ModelPlayer fromPlayer;

    public EMGroupChatMessage() {
    }

    /**
     * Builds the message from a received MIMCGroupMessage. A malformed payload is printed, and the
     * JSON-derived fields keep only what was parsed before the failure.
     */
    public EMGroupChatMessage(MIMCGroupMessage msg) {
        sequence = msg.getSequence();
        packetId = msg.getPacketId();
        fromAccount = msg.getFromAccount();
        // The topic id is turned into a String by concatenation.
        topicId = msg.getTopicId() + "";
        timestamp = msg.getTimestamp();
        try {
            // The payload bytes are decoded with the platform default charset, which is UTF-8 on
            // Android. JSONObject.getString throws when a key is missing, so fields are filled in
            // order until the first absent key. Example: a payload without "ext" sets version,
            // msgType and content, leaves ext and fromPlayer null, and skips the fallback below.
            JSONObject object = new JSONObject(new String(msg.getPayload()));
            version = object.getInt("version");
            msgType = object.getString("msgType");
            content = object.getString("content");
            ext = object.getString("ext");
            String playerStr = object.getString("player");
            // An empty player string leaves fromPlayer null.
            if (playerStr != null && playerStr.length() > 0) {
                Gson gson = new Gson();
                fromPlayer = gson.fromJson(playerStr, ModelPlayer.class);
            }
            // Messages from account 231180 that carry no player get a fixed local profile marked
            // VIP, with id 231180 and sex 0.
            if (fromPlayer==null&&fromAccount.equals("231180")){
                fromPlayer = new ModelPlayer();
                fromPlayer.setNickName("阅听小秘书");
                fromPlayer.setVip(true);
                fromPlayer.setId(231180);
                fromPlayer.setHeaderUrl("http://images.example/header/883cf05285_1499588921898.jpg");
                fromPlayer.setSex(0);
            }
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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public ModelPlayer getFromPlayer() {
        return fromPlayer;
    }

    public void setFromPlayer(ModelPlayer fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
