/*
 * Wraps invokeCall so callers get an integer status: 0 on success, or the ActiveCloakException
 * result code; any other exception passes through.
 */
package com.obteria.media;

abstract class RequestCallback {

  int callAndGetResult(long nativeClass, Object caller, String method, String args, byte[] serviceInvocationBlob, int invocationID, int job) {
    try {
      invokeCall(nativeClass, caller, method, args, serviceInvocationBlob);
      return 0;
    } catch (ActiveCloakException e) {
      return e.getResult();
    }
  }

  abstract void invokeCall(long nativeClass, Object caller, String method, String args, byte[] serviceInvocationBlob) throws  ActiveCloakException;
}
