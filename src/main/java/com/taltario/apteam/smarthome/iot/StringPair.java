/*
 * Holds a mutable key and value pair of strings, both empty by default.
 */
package com.taltario.apteam.smarthome.iot;

public class StringPair {
    public String key = "";
    public String value ="";

    public StringPair()
    {
        key ="";
        value="";
    }

    public StringPair(String key, String value)
    {
        this.key =key;
        this.value =value;
    }


}
