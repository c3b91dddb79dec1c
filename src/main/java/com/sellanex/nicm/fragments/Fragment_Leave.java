package com.sellanex.nicm.fragments;

/**
 * Student Leaves for a teacher of one class: the class list of Fragment_MyClass, here that one
 * class, whose tap opens its leaves.
 */
public class Fragment_Leave extends Fragment_MyClass {
}
