package com.bs.antivirus.model.bean.clean;

/**
 * A group of type G with its sub items of type S.
 */
public class DataTree<G, S> {
}
