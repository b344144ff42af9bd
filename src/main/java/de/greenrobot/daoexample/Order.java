package de.greenrobot.daoexample;

/**
 * Entity of a stored system notice (table ORDERS): when it came, its title, its text and its id on
 * the server. Plain holder like Note.
 */
public class Order {

    private Long id;
    private String Time;
    private String Title;
    private String Data;
    private String MsgID;

    public Order() {
    }

    public Order(Long id) {
        this.id = id;
    }

    public Order(Long id, String Time, String Title, String Data, String MsgID) {
        this.id = id;
        this.Time = Time;
        this.Title = Title;
        this.Data = Data;
        this.MsgID = MsgID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getData() {
        return Data;
    }

    public void setData(String Data) {
        this.Data = Data;
    }

    public String getMsgID() {
        return MsgID;
    }

    public void setMsgID(String MsgID) {
        this.MsgID = MsgID;
    }

}
