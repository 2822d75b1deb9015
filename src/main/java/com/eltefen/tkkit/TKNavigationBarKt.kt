package com.eltefen.tkkit
