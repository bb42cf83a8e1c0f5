package com.dradavex.mcpclub.libraries

// This can also be used for immutable pairs.
data class MutablePair<A, B>(
    var first: A,
    var second: B
)
