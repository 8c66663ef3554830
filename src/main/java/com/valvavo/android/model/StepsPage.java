package com.valvavo.android.model;

public class StepsPage {
}
