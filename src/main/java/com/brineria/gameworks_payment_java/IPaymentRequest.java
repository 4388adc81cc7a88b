package com.brineria.gameworks_payment_java;

/**
 * Marks the game's side that asks for payments.
 */
public interface IPaymentRequest {
}
