package com.norneno.domain.exception;

/**
 * Пустое блюдо
 */
public class EmptyFoodException extends IllegalArgumentException {
}
