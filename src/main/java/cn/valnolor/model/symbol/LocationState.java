/*
 * Four location states with no values or transition rules defined here.
 */
package cn.valnolor.model.symbol;

public enum LocationState {
    FirstComp,
    SecondComp,
    DontLocation,
    LocationSmall
}
