/*
 * Plain mutable holder for a device's identity, connection and wear state, and support flags,
 * exposed through one getter and one setter per field. Setters store values as given, so int
 * fields read 0 and strings null until set, and no field is checked against another.
 */
package device.model;

import diagnosis.BeanCopier;

public class DeviceProfile extends BeanCopier {
    private int brand;
    /**
     * Connection and wear states are plain ints; this class attaches no meaning to any value and
     * accepts any.
     */
    private int conn_state;
    private int left_wear_state;
    private String mac;
    private String name;
    private int right_wear_state;
    /**
     * Support flags are ints rather than booleans, so values other than 0 and 1 are stored
     * unchanged.
     */
    private int support_find;
    private int support_wear_check;
    private String alias;

    public String getAlias() {
        return this.alias;
    }

    public int getBrand() {
        return this.brand;
    }

    public int getConn_state() {
        return this.conn_state;
    }

    public int getLeft_wear_state() {
        return this.left_wear_state;
    }

    public String getMac() {
        return this.mac;
    }

    public String getName() {
        return this.name;
    }

    public int getRight_wear_state() {
        return this.right_wear_state;
    }

    public int getSupport_find() {
        return this.support_find;
    }

    public int getSupport_wear_check() {
        return this.support_wear_check;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public void setConn_state(int conn_state) {
        this.conn_state = conn_state;
    }

    public void setLeft_wear_state(int left_wear_state) {
        this.left_wear_state = left_wear_state;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRight_wear_state(int right_wear_state) {
        this.right_wear_state = right_wear_state;
    }

    public void setSupport_find(int support_find) {
        this.support_find = support_find;
    }

    public void setSupport_wear_check(int support_wear_check) {
        this.support_wear_check = support_wear_check;
    }
}
