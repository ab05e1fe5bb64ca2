/*
 * An empty class that declares no fields or methods.
 */
package com.zenberex.wuproject;

public class Block {
}
