/*
 * Declares the one method a Dagger component calls to fill a DormeViaFirebaseMessagingService's
 * injected fields.
 */
package com.dormevia.app.core.notifications;

public interface DormeViaFirebaseMessagingService_GeneratedInjector {    void injectDormeViaFirebaseMessagingService(DormeViaFirebaseMessagingService dormeViaFirebaseMessagingService);}
