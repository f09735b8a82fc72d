/*
 * Adds a name, a list of rooms and a current room id to MyListHeader. getRoomList returns the
 * stored list itself, so changes made through it change this header's state.
 */
package com.tutk.datatype;

import java.util.ArrayList;
import java.util.List;

public class RoomHeader extends MyListHeader{
    private String mName;
    private int mCurrentRoomId;
    private List<MyRoom> mRoomList = new ArrayList<MyRoom>();

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public List<MyRoom> getRoomList()
    {
        return mRoomList;
    }

    /**
     * Stores the given reference as is, without a copy.
     */
    public void setRoomList(List<MyRoom> list)
    {
        mRoomList = list;
    }

    public int getCurrentRoomId(){
        return mCurrentRoomId;
    }
    
    public void setCurrentRoomId(int id)
    {
        mCurrentRoomId = id;
    }
}
