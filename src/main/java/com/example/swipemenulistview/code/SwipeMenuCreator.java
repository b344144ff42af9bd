/*
 * Callback interface with one method, create, that receives a SwipeMenu to act on.
 */
package com.example.swipemenulistview.code;

public interface SwipeMenuCreator {


    public void create(SwipeMenu menu);

}
