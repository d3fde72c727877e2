// Stand-in for the wallet-connection SDK's CACAO sign-in proof (com.valtatix.android), which no registry
// serves: only the type ProposalRequestsResponses names.
package com.valtatix.android.internal.common.signing.cacao

class Cacao
