/*
 * A list-header entry carrying a name and the scenes under it; the getter returns the live list,
 * so changes made through it show here, and the setter swaps in another.
 */
package com.tutk.datatype;

import java.util.ArrayList;
import java.util.List;

public class SceneHeader extends MyListHeader{
    private String mName;
    private List<MyScene> mSceneList = new ArrayList<MyScene>();

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public List<MyScene> getSceneList()
    {
        return mSceneList;
    }

    public void setSceneList(List<MyScene> list)
    {
        mSceneList = list;
    }
}
