/*
 * Carries an earphone's address, index, mode and mode command between settings screens; instances
 * come only from the Builder or from a Parcel. Only index and address are written to and read from
 * the Parcel, so an instance rebuilt from a parcel has mode 0 and a null command.
 */
package com.coloros.oppopods.settings.functionlist.noisereduction;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.oppopods.protocol.commands.ModeCommand;

public class NoiseReductionInfoBus implements Parcelable {

    private int index;
    private String address;
    private int mode;
    private ModeCommand command;

    public String getAddress(){
        return this.address;
    }

    public int getMode(){
        return this.mode;
    }

    public int getIndex(){
        return this.index;
    }

    /**
     * Private, so outside code must use the Builder, which copies all four fields.
     */
    private NoiseReductionInfoBus(){

    }

    protected NoiseReductionInfoBus(Parcel in) {
        // Reads must follow the write order in writeToParcel: index first, then address.
        index = in.readInt();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(address);
    }

    public static final Creator<NoiseReductionInfoBus> CREATOR = new InfoBusCreator();

    public static class Builder {
        private int index;
        private String address;
        private int mode;
        private ModeCommand command;

        public Builder setAddress(String address){
            this.address = address;
            return this;
        }
        public Builder setIndex(int index){
            this.index = index;
            return this;
        }
        public Builder setMode(int mode){
            this.mode = mode;
            return this;
        }
        public Builder setCommand(ModeCommand command){
            this.command = command;
            return this;
        }
        /**
         * Each call returns a new instance, so one Builder can produce several buses with the same
         * values.
         */
        public NoiseReductionInfoBus build(){
            NoiseReductionInfoBus bus = new NoiseReductionInfoBus();
            bus.address = this.address;
            bus.mode = this.mode;
            bus.index = this.index;
            bus.command = this.command;
            return bus;
        }
    }
}
