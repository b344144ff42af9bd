package com.example.swipemenulistview.code;

/**
 * The menu handed to SwipeMenuCreator.create; nothing in the app builds one.
 */
public class SwipeMenu {
}
