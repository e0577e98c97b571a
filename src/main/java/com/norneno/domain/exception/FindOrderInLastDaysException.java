package com.norneno.domain.exception;

/**
 * Ошибка, когда не нашли заказ за последние дни
 */
public class FindOrderInLastDaysException extends Exception{
}
