package com.pelbera.model;

/**
 * 收费标准
 */
public class COMSfbzRequest{
}
