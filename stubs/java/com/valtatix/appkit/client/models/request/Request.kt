// Stand-in for the wallet-connection SDK's session request models (com.valtatix.appkit), which no registry
// serves: a JSON-RPC call to the connected wallet, and what AppKit.request reports once it is sent.
package com.valtatix.appkit.client.models.request

/** [params] is the JSON array of the call; [chainId] is CAIP-2, e.g. "eip155:56". */
data class Request(val method: String, val params: String, val chainId: String)

data class SentRequestResult(val method: String, val chainId: String)
