package com.valvavo.data;

public class CarouselItem {
}
