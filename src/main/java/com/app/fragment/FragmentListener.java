/*
 * A marker interface with no methods; BaseFragment accepts one through setListener.
 */
package com.app.fragment;

public interface FragmentListener {
}
